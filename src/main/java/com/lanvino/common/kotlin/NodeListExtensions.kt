package com.lanvino.common.kotlin

import org.w3c.dom.Node
import org.w3c.dom.NodeList

/** The nodes of the list, in document order. */
fun NodeList.asIterable(): Iterable<Node> = (0 until length).map { item(it) }
