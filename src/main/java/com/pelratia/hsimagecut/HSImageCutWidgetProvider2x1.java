/*
 * Sets the inherited mProviderId to 4, so the shared provider code acts only as this size.
 */
package com.pelratia.hsimagecut;

/**
 * Provider of the 2x1 widget, size index 4 of HSImageCutWidgetConfigure.mSizeValues.
 */
public class HSImageCutWidgetProvider2x1 extends HSImageCutWidgetProvider {

	public HSImageCutWidgetProvider2x1() {
		mProviderId = 4;
	}
}
