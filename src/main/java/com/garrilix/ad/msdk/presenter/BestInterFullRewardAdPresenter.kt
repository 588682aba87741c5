package com.garrilix.ad.msdk.presenter

class BestInterFullRewardAdPresenter {

    /** What a shown ad reports: onSuccess once it has run (with its eCPM), onFail when none could show. */
    interface AdShowCallback {
        fun onSuccess(type: Int, msg: String?)
        fun onFail(type: Int) {}
        fun skip(type: Int) {}
    }
}
