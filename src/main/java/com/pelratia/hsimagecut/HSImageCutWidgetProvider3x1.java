/*
 * Sets the inherited mProviderId to 6, so the shared provider code acts only as this size.
 */
package com.pelratia.hsimagecut;

/**
 * Provider of the 3x1 widget, size index 6 of HSImageCutWidgetConfigure.mSizeValues.
 */
public class HSImageCutWidgetProvider3x1 extends HSImageCutWidgetProvider {

	public HSImageCutWidgetProvider3x1() {
		mProviderId = 6;
	}
}
