/*
 * Only two error codes exist here.
 */
package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu search SDK's SearchResult: the base of search results, carrying the
 * error code.
 */
public class SearchResult
{
	public enum ERRORNO
	{
		NO_ERROR,
		RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
