/*
 * Sets the inherited mProviderId to 7, so the shared provider code acts only as this size.
 */
package com.pelratia.hsimagecut;

/**
 * Provider of the 3x3 widget, size index 7 of HSImageCutWidgetConfigure.mSizeValues.
 */
public class HSImageCutWidgetProvider3x3 extends HSImageCutWidgetProvider {

	public HSImageCutWidgetProvider3x3() {
		mProviderId = 7;
	}
}
