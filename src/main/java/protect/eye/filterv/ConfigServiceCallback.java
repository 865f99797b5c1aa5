/*
 * Remote service callback held for a ConfigActivity; it receives both filter count changes and
 * filter state changes and ignores them.
 */
package protect.eye.filterv;

import protect.eye.filterv.service.RemoteServiceCallbackStub;

class ConfigServiceCallback extends RemoteServiceCallbackStub {
    final ConfigActivity activity;

    ConfigServiceCallback(ConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFilterCountChanged() {

    }

    @Override
    public void onStateChanged(boolean filterOn) {

    }
}
