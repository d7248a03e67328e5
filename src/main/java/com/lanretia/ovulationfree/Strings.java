package com.lanretia.ovulationfree;

// string ids of the Robo screens
final class Strings {
	static final int networkError = R.string.networkError;
	static final int searchBusy = R.string.searchBusy;
	static final int noTokens = R.string.noTokens;
	static final int queryTooShort = R.string.queryTooShort;
	static final int conversionFrom = R.string.conversionFrom;
	static final int conversionTo = R.string.conversionTo;
	static final int tokenLabel = R.string.tokenLabel;
}
