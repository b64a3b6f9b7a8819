package com.evrivel.mobile.eossdk;

/**
 * The state of a browser login started by EOSSDK.LaunchURL.
 */
enum LoginState
{
	NONE,
	IN_PROGRESS,
	COMPLETED,
	CANCELED,
}
