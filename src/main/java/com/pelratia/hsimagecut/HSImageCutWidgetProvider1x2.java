/*
 * Sets the inherited mProviderId to 1, so the shared provider code acts only as this size.
 */
package com.pelratia.hsimagecut;

/**
 * Provider of the 1x2 widget, size index 1 of HSImageCutWidgetConfigure.mSizeValues.
 */
public class HSImageCutWidgetProvider1x2 extends HSImageCutWidgetProvider {

	public HSImageCutWidgetProvider1x2() {
		mProviderId = 1;
	}
}
