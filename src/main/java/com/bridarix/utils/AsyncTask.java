package com.bridarix.utils;

/**
 * The android.os.AsyncTask contract: onPostExecute and onCancelled run on the main looper, also
 * when execute() is called off it.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
