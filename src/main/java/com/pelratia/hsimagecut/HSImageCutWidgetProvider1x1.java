/*
 * Sets the inherited mProviderId to 0, so the shared provider code acts only as this size.
 */
package com.pelratia.hsimagecut;

/**
 * Provider of the 1x1 widget, size index 0 of HSImageCutWidgetConfigure.mSizeValues.
 */
public class HSImageCutWidgetProvider1x1 extends HSImageCutWidgetProvider {

	public HSImageCutWidgetProvider1x1() {
		mProviderId = 0;
	}
}
