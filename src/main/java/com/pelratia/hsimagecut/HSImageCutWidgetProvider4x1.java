/*
 * Sets the inherited mProviderId to 8, so the shared provider code acts only as this size.
 */
package com.pelratia.hsimagecut;

/**
 * Provider of the 4x1 widget, size index 8 of HSImageCutWidgetConfigure.mSizeValues.
 */
public class HSImageCutWidgetProvider4x1 extends HSImageCutWidgetProvider {

	public HSImageCutWidgetProvider4x1() {
		mProviderId = 8;
	}
}
