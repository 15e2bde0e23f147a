/*
 * Fragment that only inflates R.layout.about and has no code of its own.
 */
package com.bravonex.ecology

import androidx.fragment.app.Fragment

class About : Fragment(R.layout.about)
