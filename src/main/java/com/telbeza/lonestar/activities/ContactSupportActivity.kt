package com.telbeza.lonestar.activities

import android.os.Bundle
import com.telbeza.Lonestar.fmemerg.R

/** Shows how to reach the support team. */
class ContactSupportActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // First, so the base class sets up manifestRepository.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_support)
    }
}
