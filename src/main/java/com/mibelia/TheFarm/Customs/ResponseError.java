package com.mibelia.TheFarm.Customs;

/**
 * Error passed to Interfaces.MibeliaCallback.onError in place of a result. It carries no data yet.
 */
public class ResponseError {
}
