/*
 * Has no fields; LogoutStudentCoroutine takes one paired with a context.
 */
package com.testbook.tbapp.models.misc;

public class Student {
}
