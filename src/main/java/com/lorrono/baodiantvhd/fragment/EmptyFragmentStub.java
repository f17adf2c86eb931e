/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.lorrono.baodiantvhd.fragment;

class EmptyFragmentStub {
}
