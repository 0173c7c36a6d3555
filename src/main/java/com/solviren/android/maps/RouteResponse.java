/*
 * A route result type that adds no members to BaseResponse.
 */
package com.solviren.android.maps;

import unnamed.BaseResponse;

public class RouteResponse extends BaseResponse
{
	public RouteResponse()
	{
	}
}
