package com.garrilix.common.bean

/** The backend's answer to the version check: has_new tells whether a newer version is out. */
class UpdateInfoBean(
    val has_new: Boolean = false,
    val version_code: Long = 0,
    val version_name: String? = null,
    val download_url: String? = null,
    val content: String? = null,
)
