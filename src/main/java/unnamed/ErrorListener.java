/*
 * Single callback that receives a failure delivered as a Stanza.
 */
package unnamed;

public interface ErrorListener {

  void onFailure(final Stanza aError);

}
