/*
 * Maps a rotation angle and the new width and height to device orientation constants, each
 * carrying an integer code from 0 to 4.
 */
package com.jalvibex.library.events;

enum Orientations {
	UIDeviceOrientationUnknown(0),
	UIDeviceOrientationPortrait(1),
	UIDeviceOrientationPortraitUpsideDown(2),
	UIDeviceOrientationLandscapeLeft(3),
	UIDeviceOrientationLandscapeRight(4);

	private final int mIntValue;

	Orientations(int intValue)
	{
		mIntValue = intValue;
	}

	public int getIntValue()
	{
		return mIntValue;
	}

	/**
	 * Width above height picks landscape; 0 and 90 give LandscapeLeft or Portrait, 180 and 270
	 * give LandscapeRight or PortraitUpsideDown, and other angles give Unknown. Example: 1080x1920
	 * at 180 gives PortraitUpsideDown.
	 */
	public static Orientations fromAngle(int newWidth, int newHeight, int angle)
	{
		boolean isLeft = newWidth > newHeight;

		return  (angle == 0) ? (isLeft ? UIDeviceOrientationLandscapeLeft : UIDeviceOrientationPortrait) :
				(angle == 90) ? (isLeft ? UIDeviceOrientationLandscapeLeft : UIDeviceOrientationPortrait) :
						(angle == 180) ? (isLeft ? UIDeviceOrientationLandscapeRight : UIDeviceOrientationPortraitUpsideDown) :
								(angle == 270) ? (isLeft ? UIDeviceOrientationLandscapeRight : UIDeviceOrientationPortraitUpsideDown) :
										UIDeviceOrientationUnknown;
	}
}
