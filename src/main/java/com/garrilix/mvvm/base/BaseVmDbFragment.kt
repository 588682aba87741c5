/*
 * Gives a fragment its binding in onCreateView and its view model in onViewCreated, then runs the
 * three init hooks in order. findGenericSuperclass, shared with BaseDbActivity, finds which view
 * model class to create. Subclasses must not touch mViewModel before onViewCreated.
 */
package com.garrilix.mvvm.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import java.lang.reflect.ParameterizedType

/**
 * A fragment with its view model (the class named by VM) and the binding of layoutId(). Once the
 * view exists: initView, createObserver, initData.
 */
abstract class BaseVmDbFragment<VM : BaseViewModel, DB : ViewDataBinding> : Fragment() {
    lateinit var mActivity: AppCompatActivity
    lateinit var mViewModel: VM
    lateinit var mDatabind: DB

    abstract fun layoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    open fun createObserver() {}

    open fun initData() {}

    /**
     * !isAdded is checked first, so before onAttach the unset mActivity is never read.
     */
    fun isDestroyed(): Boolean = !isAdded || view == null || mActivity.isDestroyed

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not an AppCompatActivity makes this cast throw.
        mActivity = context as AppCompatActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutId(), container, false)
        // Inflated against the container for its layout params but not attached, as onCreateView
        // requires.
        mDatabind = DataBindingUtil.bind(view)!!
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        val vmClass = (findGenericSuperclass(javaClass).actualTypeArguments[0]) as Class<VM>
        // ViewModelProvider(this) scopes the model to the fragment, not to its activity.
        mViewModel = ViewModelProvider(this).get(vmClass)
        initView(savedInstanceState)
        createObserver()
        initData()
    }
}

/** The nearest generic superclass, where the VM and DB type arguments are given. */
internal fun findGenericSuperclass(start: Class<*>): ParameterizedType {
    var type = start.genericSuperclass
    // For a fragment declared as extending BaseDbFragment<M, B>, its superclass is already
    // parameterized and the loop stops at once. A plain subclass of that fragment first steps up
    // one class. Index 0 is then the VM argument.
    while (type !is ParameterizedType) type = (type as Class<*>).genericSuperclass
    return type
}
