// Stand-in for the dial chart library's indicator type, as this project calls it.
package a.a.c;

public enum d {
	NEEDLE
}
