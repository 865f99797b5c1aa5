/*
 * Relays filter service callbacks to the fragment's handler. Message 3 redraws the on state and
 * message 4 the off state, and filterOff is set to match the reported state.
 */
package protect.eye.ui.fragment;

import protect.eye.filterv.service.RemoteServiceCallbackStub;

class FilterCallback extends RemoteServiceCallbackStub {
	final FilterFragment fragment;

	FilterCallback(FilterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFilterCountChanged() {
		fragment.handler.sendEmptyMessage(3);
	}

	@Override
	public void onStateChanged(boolean filterOn) {
		if (filterOn) {
			fragment.handler.sendEmptyMessage(3);
			fragment.filterOff = false;
		} else {
			fragment.handler.sendEmptyMessage(4);
			fragment.filterOff = true;
		}
	}
}
