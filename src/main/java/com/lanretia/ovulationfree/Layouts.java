package com.lanretia.ovulationfree;

// layout ids of the Robo screens
final class Layouts {
	static final int messageDialog = R.layout.messagedialog;
}
