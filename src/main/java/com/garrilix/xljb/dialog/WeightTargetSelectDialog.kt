package com.garrilix.xljb.dialog

import androidx.appcompat.app.AppCompatActivity
import com.garrilix.xljb.R
import unnamed.WeightCallback

/** Picks the target weight, saved under "体重nav目标". */
class WeightTargetSelectDialog(activity: AppCompatActivity, callback: WeightCallback) :
    WeightSelectDialog(activity, callback, "体重nav目标", R.string.weight_target)
