// Stand-in for afinal's AjaxCallBack (net.tsz.afinal.http), the callback of FinalHttp; only the
// members the app uses.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	private boolean progress = true;
	private int rate = 1000;

	/** Whether onLoading is called while loading, and at most once per rate milliseconds. */
	public AjaxCallBack<T> progress(boolean progress, int rate) {
		this.progress = progress;
		this.rate = rate;
		return this;
	}

	public boolean isProgress() {
		return progress;
	}

	public int getRate() {
		return rate;
	}

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
