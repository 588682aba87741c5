/*
 * Both methods take no arguments, so the outcome is known only by which one runs.
 */
package unnamed

/** The answer of a weight dialog: confirmed once the weight is saved, or cancelled. */
interface WeightCallback {
    fun onConfirm()

    fun onCancel()
}
