/*
 * Fragment that only inflates R.layout.customer and has no code of its own.
 */
package com.bravonex.ecology

import androidx.fragment.app.Fragment

class Customer : Fragment(R.layout.customer)
