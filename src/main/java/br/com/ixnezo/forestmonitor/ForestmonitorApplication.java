/*
 * Boots the Spring application, with auto-configuration and component scanning from this package,
 * and turns on asynchronous method execution through @EnableAsync.
 */
package br.com.ixnezo.forestmonitor;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;

@EnableAsync
@SpringBootApplication
public class ForestmonitorApplication {

    public static void main(String[] args) {
        SpringApplication.run(ForestmonitorApplication.class, args);
    }

}
