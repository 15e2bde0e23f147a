/*
 * Fragment that only inflates R.layout.career and has no code of its own.
 */
package com.bravonex.ecology

import androidx.fragment.app.Fragment

class Career : Fragment(R.layout.career)
