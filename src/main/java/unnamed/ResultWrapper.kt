/*
 * Adapts two lambdas to NetworkResult.Callback; a failure without its own handler is only logged
 * under the tag ResultWrapper.
 */
package unnamed

import com.garrilix.common.network.NetworkResult

/**
 * A request callback made of lambdas: onSuccess gets the answer's data, onError the failure.
 */
class ResultWrapper<T>(
    private val onSuccess: (T) -> Unit,
    private val onError: (Int, String?) -> Unit = { code, msg -> LogUtil.d("ResultWrapper", "$code $msg") },
) : NetworkResult.Callback<T> {
    // The one-argument call resolves to the onSuccess lambda, not this three-parameter override;
    // code and msg are dropped.
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(data: T?, code: Int, msg: String?) = onSuccess(data as T)

    override fun onFail(flag: Boolean, errorCode: Int, msg: String?) = onError(errorCode, msg)
}
