// Stand-in for the AppLovin MAX SDK (not served): no network, ads "load" at once and report through the listener.
package com.applovin.mediation;

public class MaxError {
}
