package de.obnefen.combox.connector.relayclient;

import org.apache.http.client.methods.HttpPost;

/**
 * Thread to abort an {@link HttpPost} if it blocks for too long.
 */
class RequestAborterThread extends Thread {

  final int timeoutMillis;
  final HttpPost post;
  final RelayHttpClient owner;

  RequestAborterThread(final RelayHttpClient owningClient, final String threadName, final int timeoutInMillis, final HttpPost postToAbort) {
    super(threadName);
    this.owner = owningClient;
    this.timeoutMillis = timeoutInMillis;
    this.post = postToAbort;
  }

  @Override
  public void run() {
    try {
      Thread.sleep(timeoutMillis);
      RelayHttpClient.LOG.debug("Detected request hanging for more than {} seconds, aborting request", timeoutMillis / 1000);
      post.abort();
    } catch (InterruptedException e) {
      // This is fine: the request finished before the timeout elapsed
      RelayHttpClient.LOG.debug("Request aborter thread was interrupted --> OK");
      Thread.currentThread().interrupt();
    }
  }
}
