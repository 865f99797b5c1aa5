package protect.eye.ui.views;

/**
 * Told of every change of a SeekBar. fromUser is true while a finger drags the knob; the release
 * reports once more with fromUser false and rightKnobTouching true.
 */
public interface OnSeekValueChangeListener {
	void onSeekValueChanged(SeekBar seekBar, double progress, boolean fromUser, boolean leftKnobTouching,
			boolean rightKnobTouching);
}
