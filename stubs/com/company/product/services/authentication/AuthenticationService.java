/*
 * Stand-in for the product's sign-in: there is no signed-in session here, so the logged-in user is
 * the one named by the auth.user setting (the stored user of that name, or a new one).
 */
package com.company.product.services.authentication;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.company.product.services.SecurityConfiguration;
import com.company.product.services.authentication.user.model.User;
import com.company.product.services.core.dao.GenericRepository;

@Service
public class AuthenticationService {

    @Autowired
    private GenericRepository gr;

    public User getLoggedUser() {
        String name = SecurityConfiguration.settings().getProperty("auth.user");
        User user = gr.getSingleByAttribute(User.class, null, "name", name);
        if (user == null) {
            user = new User();
            user.setName(name);
        }
        return user;
    }
}
