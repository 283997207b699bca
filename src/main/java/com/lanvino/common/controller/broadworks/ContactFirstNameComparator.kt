/*
 * Sorts contacts by first name, casting each generic element to BroadworksContact.
 */
package com.lanvino.common.controller.broadworks

import com.lanvino.common.util.broadworks.`object`.BroadworksContact

import java.util.Comparator

import kotlin.comparisons.compareValues

class ContactFirstNameComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        // Null first names sort first; non-contacts throw ClassCastException.
        return compareValues((first as BroadworksContact).firstName, (second as BroadworksContact).firstName)
    }
}
