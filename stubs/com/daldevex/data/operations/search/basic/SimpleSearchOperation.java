/*
 * Stand-in for the maker's data library class of this name, which is not to be had: the tables
 * library uses it only as a return type.
 */
package com.daldevex.data.operations.search.basic;

public class SimpleSearchOperation {
}
