/*
 * Stand-in for the product's sign-in: there is no signed-in session here, so the logged-in user is
 * the one named by the auth.user setting.
 */
package com.company.product.services.authentication;

import org.springframework.stereotype.Service;

import com.company.product.services.SecurityConfiguration;
import com.company.product.services.authentication.user.model.User;

@Service
public class AuthenticationService {

    public User getLoggedUser() {
        User user = new User();
        user.setName(SecurityConfiguration.settings().getProperty("auth.user"));
        return user;
    }
}
