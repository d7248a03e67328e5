/*
 * Receives a typed result together with the Status of the operation that produced it.
 */
package auth.internal;

import com.google.android.gms.common.api.Status;

interface ResultCallback<ResultT> {

  void onResult(ResultT result, Status status);

}
