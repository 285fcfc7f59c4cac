/*
 * Sets the inherited mProviderId to 3, so the shared provider code acts only as this size.
 */
package com.pelratia.hsimagecut;

/**
 * Provider of the 1x4 widget, size index 3 of HSImageCutWidgetConfigure.mSizeValues.
 */
public class HSImageCutWidgetProvider1x4 extends HSImageCutWidgetProvider {

	public HSImageCutWidgetProvider1x4() {
		mProviderId = 3;
	}
}
