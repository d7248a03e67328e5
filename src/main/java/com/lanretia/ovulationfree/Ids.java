package com.lanretia.ovulationfree;

// view ids of the Robo screens
final class Ids {
	static final int backButton = R.id.backButton;
	static final int searchButton = R.id.searchButton;
	static final int shopButton = R.id.shopButton;
	static final int conversionText = R.id.conversionText;
	static final int balanceText = R.id.balanceText;
	static final int progressIndicator = R.id.progressIndicator;
	static final int dialogText = R.id.dialogText;
	static final int dialogButton = R.id.dialogButton;
	static final int planOne = R.id.planOne;
	static final int planTwo = R.id.planTwo;
	static final int planThree = R.id.planThree;
	static final int planOneTokens = R.id.planOneTokens;
	static final int planTwoTokens = R.id.planTwoTokens;
	static final int planThreeTokens = R.id.planThreeTokens;
	static final int planOnePrice = R.id.planOnePrice;
	static final int planTwoPrice = R.id.planTwoPrice;
	static final int planThreePrice = R.id.planThreePrice;
	static final int planOneHighlight = R.id.planOneHighlight;
	static final int planTwoHighlight = R.id.planTwoHighlight;
	static final int planThreeHighlight = R.id.planThreeHighlight;
}
