/*
 * Declares an empty public class with no fields or methods.
 */
package com.renrorio.tqw.ui.mall.view;

public class Snippet {
	
}
