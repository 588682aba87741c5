/*
 * Sets up a data-bound activity in onCreate. It inflates layoutId(), binds the view and makes it
 * the content, and gets the view model for the first type argument. It then calls initView,
 * createObserver and initData in that order, so all three can use both mDatabind and mViewModel.
 */
package com.garrilix.mvvm.base

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * An activity showing the binding of layoutId(), with its view model (the class named by VM).
 */
abstract class BaseDbActivity<VM : BaseViewModel, DB : ViewDataBinding> : AppCompatActivity() {
    lateinit var mViewModel: VM
    lateinit var mDatabind: DB

    abstract fun layoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    open fun createObserver() {}

    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(this).inflate(layoutId(), null)
        mDatabind = DataBindingUtil.bind(view)!!
        setContentView(view)
        @Suppress("UNCHECKED_CAST")
        mViewModel = ViewModelProvider(this).get(findGenericSuperclass(javaClass).actualTypeArguments[0] as Class<VM>)
        initView(savedInstanceState)
        createObserver()
        initData()
    }
}
