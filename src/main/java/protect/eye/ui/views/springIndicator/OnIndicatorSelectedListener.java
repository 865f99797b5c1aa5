package protect.eye.ui.views.springIndicator;

/**
 * Told of a tab tap on SpringIndicator: onColorSelected while the indicator is clickable,
 * playBounceAnimation while it is not.
 */
public interface OnIndicatorSelectedListener {
	void onColorSelected(int index);

	void playBounceAnimation();
}
