/*
 * Sets the inherited mProviderId to 5, so the shared provider code acts only as this size.
 */
package com.pelratia.hsimagecut;

/**
 * Provider of the 2x2 widget, size index 5 of HSImageCutWidgetConfigure.mSizeValues.
 */
public class HSImageCutWidgetProvider2x2 extends HSImageCutWidgetProvider {

	public HSImageCutWidgetProvider2x2() {
		mProviderId = 5;
	}
}
