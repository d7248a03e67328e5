package com.lanretia.ovulationfree;

// legacy number picker activity (below SDK 11 and on the htcone): same extras and result as ViposNumberPicker
public class ViposPicker extends ViposNumberPicker {
}
