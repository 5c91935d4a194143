/*
 * Has no fields; LoginResponse uses it as the type of registerQA.
 */
package com.app.model.response;

public class GetRegisterQAResponse {
}
