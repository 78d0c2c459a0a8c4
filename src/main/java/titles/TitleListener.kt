package titles

/** Told whether the title could be loaded. */
interface TitleListener {
    /**
     * Exactly one of the two is called per load.
     */
    fun onFailure()

    fun onSuccess()
}
