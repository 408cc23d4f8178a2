package com.ralvaro.advertisement.ad

/**
 * AdMob native ad unit ID; the _TEST value below is the test unit.
 */
const val ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000002"
const val ADMOB_AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/2247696110"
