package com.lanretia.ovulationfree;

// colour ids of the Robo screens
final class Colors {
	static final int dialogBackground = R.color.robo_dialog_background;
}
