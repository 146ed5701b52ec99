/*
 * Lists token kinds; PIP_LOGIN is the one that makes AuthorizeUrlBuilder add a pip_login_token
 * parameter.
 */
package model

enum class TokenType {
    PIP_LOGIN
}
