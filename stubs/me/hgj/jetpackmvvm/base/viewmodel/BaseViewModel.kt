// Stand-in for JetpackMvvm's BaseViewModel (me.hgj.jetpackmvvm): an open ViewModel.
package me.hgj.jetpackmvvm.base.viewmodel

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
    public override fun onCleared() {
        super.onCleared()
    }
}
