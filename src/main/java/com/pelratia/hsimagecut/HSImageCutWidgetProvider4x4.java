/*
 * Sets the inherited mProviderId to 9, so the shared provider code acts only as this size.
 */
package com.pelratia.hsimagecut;

/**
 * Provider of the 4x4 widget, size index 9 of HSImageCutWidgetConfigure.mSizeValues.
 */
public class HSImageCutWidgetProvider4x4 extends HSImageCutWidgetProvider {

	public HSImageCutWidgetProvider4x4() {
		mProviderId = 9;
	}
}
