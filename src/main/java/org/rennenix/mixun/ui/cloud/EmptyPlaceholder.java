package org.rennenix.mixun.ui.cloud;

// !!!! empty class
class EmptyPlaceholder {
}
