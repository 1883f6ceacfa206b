/*
 * Declares an empty class with no fields or methods.
 */
package com.ixvito.petid;

public class PetDetailActivityOnline {
}
