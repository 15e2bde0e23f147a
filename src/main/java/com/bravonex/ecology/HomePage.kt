/*
 * Fragment that only inflates R.layout.home_page and has no code of its own.
 */
package com.bravonex.ecology

import androidx.fragment.app.Fragment

class HomePage : Fragment(R.layout.home_page)
