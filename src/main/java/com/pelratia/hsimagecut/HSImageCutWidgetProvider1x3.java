/*
 * Sets the inherited mProviderId to 2, so the shared provider code acts only as this size.
 */
package com.pelratia.hsimagecut;

/**
 * Provider of the 1x3 widget, size index 2 of HSImageCutWidgetConfigure.mSizeValues.
 */
public class HSImageCutWidgetProvider1x3 extends HSImageCutWidgetProvider {

	public HSImageCutWidgetProvider1x3() {
		mProviderId = 2;
	}
}
