package app.core.common;

import android.os.AsyncTask;

/**
 * The screens' background work: an AsyncTask, with onPreExecute, doInBackground, onPostExecute
 * and onProgressUpdate public in subclasses.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
